/*
 * Runs an Apache FtpServer as the device and checks FtpUtil.downloadSingleFile against it: full
 * download, resume, restart, a missing file, a refused login and a failed transfer. The server's
 * user name, password and port are read from FtpUtil's own private fields, so the two always
 * match. Each listener callback is flattened to one string, so a whole step sequence can be
 * compared with a single assertEquals.
 */
package com.tortador.f25.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FtpUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	FtpUtil ftp = FtpUtil.getInstance();
	/**
	 * This is read from the singleton once per test instance; a test can pass a different password
	 * to startServer to make the login fail.
	 */
	String password = ReflectionHelpers.getField(ftp, "password");
	FtpServer server;
	List<String> steps = new ArrayList<>();
	File home;

	/** The device's FTP server on FtpUtil's port; the user's home holds clip.avi when size > 0. */
	byte[] startServer(String password, int size) throws Exception {
		home = tmp.newFolder();
		byte[] content = new byte[size];
		// Seeding with the size makes the bytes the same on every run.
		new Random(size).nextBytes(content);
		if (size > 0)
			Files.write(new File(home, "clip.avi").toPath(), content);
		BaseUser user = new BaseUser();
		user.setName(ReflectionHelpers.getField(ftp, "userName"));
		user.setPassword(password);
		user.setHomeDirectory(home.getPath());
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(System.getProperty("device.host"));
		listener.setPort(ReflectionHelpers.<Integer>getField(ftp, "serverPort"));
		factory.addListener("default", listener.createListener());
		factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		factory.getUserManager().save(user);
		server = factory.createServer();
		server.start();
		return content;
	}

	File saved() {
		return new File(tmp.getRoot(), "FVP/clip.avi");
	}

	void download() throws Exception {
		steps.clear();
		// Each step is logged as its name, then the percent only when it is above 0, then the file
		// only when one is passed. For a refused login the third argument is the exception, so its
		// text ends up in the entry.
		ftp.downloadSingleFile("clip.avi", saved().getParent(), "clip.avi",
				(step, percent, file) -> steps.add(step + (percent > 0 ? " " + percent : "") + (file != null ? " " + file : "")));
	}

	List<String> downloaded(int percent) {
		List<String> l = new ArrayList<>();
		l.add("Ftp_connet_success");
		// Progress comes in 5 percent steps: downloaded(100) lists 5, 10 up to 100, twenty
		// entries, and downloaded(50) stops at 50.
		for (int p = 5; p <= percent; p += 5)
			l.add("Ftp_down_loading " + p);
		l.add("Ftp_down_success " + saved());
		l.add("Ftp_disconnect_success");
		return l;
	}

	@After
	public void tearDown() {
		if (server != null)
			server.stop();
	}

	@Test
	public void downloadsTheFileReportingEachStep() throws Exception {
		byte[] content = startServer(password, 102400);
		download();
		assertEquals(downloaded(100), steps);
		assertArrayEquals(content, Files.readAllBytes(saved().toPath()));
	}

	@Test
	public void resumesAPartialFileAndRestartsAComplete() throws Exception {
		byte[] content = startServer(password, 102400);
		saved().getParentFile().mkdirs();
		// The first 51200 of 102400 bytes are already on the phone. Only the missing half is
		// fetched, so progress is expected to run from 5 to 50 and the finished file to match the
		// server's.
		Files.write(saved().toPath(), Arrays.copyOf(content, 51200));
		download();
		assertEquals(downloaded(50), steps);
		assertArrayEquals(content, Files.readAllBytes(saved().toPath()));

		// A local file as long as the remote one but with other bytes is downloaded again from the
		// start and reports every step to 100.
		Files.write(saved().toPath(), new byte[102400]);
		download();
		assertEquals(downloaded(100), steps);
		assertArrayEquals(content, Files.readAllBytes(saved().toPath()));
	}

	@Test
	public void theFileAskedForGivesTheSizeBesideAnotherAndAMissingOneIsReported() throws Exception {
		byte[] content = startServer(password, 102400);
		// a.avi sits beside clip.avi with a different size. The resume still reports 50, so the
		// size used is that of the file asked for.
		Files.write(new File(home, "a.avi").toPath(), new byte[20480]);
		saved().getParentFile().mkdirs();
		Files.write(saved().toPath(), Arrays.copyOf(content, 51200));
		download();
		assertEquals(downloaded(50), steps);
		assertArrayEquals(content, Files.readAllBytes(saved().toPath()));

		steps.clear();
		ftp.downloadSingleFile("gone.avi", saved().getParent(), "gone.avi", (step, percent, file) -> steps.add(step));
		// A missing file ends at Ftp_file_notexist, with no disconnect step.
		assertEquals(Arrays.asList("Ftp_connet_success", "Ftp_file_notexist"), steps);
	}

	@Test
	public void refusedLoginEmptyListingAndRefusedFileAreReported() throws Exception {
		startServer(password + "x", 0);
		download();
		assertEquals(Arrays.asList("Ftp_connect_fail java.io.IOException: connect fail: 530"), steps);
		// The server is restarted to change the password; startServer replaces both server and
		// home.
		server.stop();
		startServer(password, 0);
		download();
		assertEquals(Arrays.asList("Ftp_connet_success", "Ftp_file_notexist"), steps);

		// A directory named clip.avi is listed but cannot be retrieved. The test expects
		// Ftp_down_fail followed by a normal disconnect.
		new File(home, "clip.avi").mkdir();
		Files.write(new File(home, "clip.avi/a.avi").toPath(), new byte[2048]);
		download();
		assertEquals(Arrays.asList("Ftp_connet_success", "Ftp_down_fail", "Ftp_disconnect_success"), steps);
	}
}
