/*
 * Tests that MenuOptionsMgr.downloadTaxonomyFiles fetches the taxonomy archive and unpacks it into
 * the target folder. The first test routes the ftp URL through a local HTTP server process and
 * compares the unpacked .dmp files byte for byte with those in the working directory. It then
 * stops the server and expects false with nothing unpacked. The second feeds a file: URI to a zip
 * holding a folder entry.
 */
package com.telronex.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.telronex.misc.Globals;

public class MenuOptionsMgrTest {

	@Rule
	public TemporaryFolder temporaryFolder = new TemporaryFolder();

	@Test
	public void downloadsAndUnpacksTaxonomyThroughProxyAndReportsFailureWhenItIsDown() throws Exception {
		int port;
		// Binding port 0 and closing it yields a free port for the child process.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Process standIn = new ProcessBuilder("java", "TaxonomyFtpStandIn.java", Integer.toString(port)).inheritIO().start();
		try {
			// Polls up to 300 times, 100 ms apart, until a connection succeeds.
			for (int i = 0; i < 300; i++) {
				try (Socket socket = new Socket("127.0.0.1", port)) {
					break;
				} catch (Exception e) {
					Thread.sleep(100);
				}
			}
			System.setProperty("ftp.proxyHost", "127.0.0.1");
			System.setProperty("ftp.proxyPort", Integer.toString(port));
			String folder = temporaryFolder.getRoot() + Globals.sep + "taxonomy" + Globals.sep;
			assertTrue(MenuOptionsMgr.downloadTaxonomyFiles(Globals.getTaxonomyDataURL(), folder + Globals.getStrTaxonomyArchiveName()));
			for (String name : new String[] { "nodes.dmp", "names.dmp", "division.dmp" })
				assertArrayEquals(Files.readAllBytes(Paths.get(name)), Files.readAllBytes(Paths.get(folder + name)));
		} finally {
			standIn.destroy();
			// Waiting lets the port close before the failure check.
			standIn.waitFor();
		}
		// The proxy properties still name the closed port, so the download must fail.
		assertFalse(MenuOptionsMgr.downloadTaxonomyFiles(Globals.getTaxonomyDataURL(), temporaryFolder.getRoot() + Globals.sep + "taxdmp.zip"));
		assertFalse(new File(temporaryFolder.getRoot(), "nodes.dmp").exists());
	}

	@Test
	public void unpacksAnArchiveWithFolders() throws Exception {
		File archive = temporaryFolder.newFile("folders.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
			// The trailing slash marks a directory entry that must become a folder.
			out.putNextEntry(new ZipEntry("taxdump/"));
			out.putNextEntry(new ZipEntry("taxdump/nodes.dmp"));
			out.write(Files.readAllBytes(Paths.get("nodes.dmp")));
		}
		String folder = temporaryFolder.getRoot() + Globals.sep + "taxonomy" + Globals.sep;
		assertTrue(MenuOptionsMgr.downloadTaxonomyFiles(archive.toURI().toString(), folder + Globals.getStrTaxonomyArchiveName()));
		assertArrayEquals(Files.readAllBytes(Paths.get("nodes.dmp")), Files.readAllBytes(Paths.get(folder + "taxdump" + Globals.sep + "nodes.dmp")));
	}
}
