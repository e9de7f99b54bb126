/*
 * Declares one callback that receives a rotation as three float values.
 */
package com.tortador.f25.bmscale;

interface OnRotateListener {

	void onRotate(float x, float y, float z);
}
