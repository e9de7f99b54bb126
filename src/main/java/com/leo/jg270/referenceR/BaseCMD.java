/*
 * Empty marker interface with no members, implemented by each command-constant class here so they
 * share one type.
 */
package com.leo.jg270.referenceR;

public interface BaseCMD {

}
