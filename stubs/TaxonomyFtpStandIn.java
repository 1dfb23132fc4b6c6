/*
 * Stand-in for NCBI's FTP server, which can't be reached from here. The JVM's FTP proxy settings
 * (-Dftp.proxyHost=127.0.0.1 -Dftp.proxyPort=PORT) point the program's ftp:// URL at it; for each
 * request it builds taxdmp.zip from nodes.dmp, names.dmp and division.dmp of its folder and sends
 * it without a length, as a proxy may.
 *
 * Start: java TaxonomyFtpStandIn.java PORT [folder of the .dmp files, default: .]
 */
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TaxonomyFtpStandIn {

	public static void main(String[] args) throws Exception {
		String folder = args.length > 1 ? args[1] : ".";
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			System.out.println("Request: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
			ByteArrayOutputStream archive = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(archive)) {
				for (String name : new String[] { "nodes.dmp", "names.dmp", "division.dmp" }) {
					zip.putNextEntry(new ZipEntry(name));
					zip.write(Files.readAllBytes(Paths.get(folder, name)));
					zip.closeEntry();
				}
			}
			exchange.getResponseHeaders().set("Content-Type", "application/zip");
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(archive.toByteArray());
			}
		});
		server.start();
		System.out.println("Taxonomy stand-in listening on 127.0.0.1:" + args[0]);
	}
}
