/*
 * Stand-in for the company's remote database connector, a server that can't be had here. It takes
 * the commands that the app's dbrequestmanager sends (name, then each parameter as a null flag and
 * its text, in DataOutputStream form), runs the SQL of its own that commands.properties gives for
 * that name on an embedded H2 database, and answers 200 with the row count, or 500 with the error.
 */
package connector;

import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Properties;

public class ConnectorServer {
	/** Serves the link's path on its host and port; the database is made from the "init" statements. */
	public static HttpServer start(URI link, String jdbcUrl) throws IOException, SQLException {
		Properties commands = new Properties();
		try (InputStream in = ConnectorServer.class.getResourceAsStream("commands.properties")) {
			commands.load(in);
		}
		final Connection db = DriverManager.getConnection(jdbcUrl);
		try (Statement st = db.createStatement()) {
			for (String sql : commands.getProperty("init").split(";"))
				st.execute(sql);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(link.getHost(), link.getPort()), 0);
		server.createContext(link.getPath(), exchange -> {
			int code = 200;
			String answer;
			try (DataInputStream in = new DataInputStream(exchange.getRequestBody())) {
				String name = in.readUTF();
				String[] params = new String[in.readInt()];
				for (int i = 0; i < params.length; i++)
					params[i] = in.readBoolean() ? in.readUTF() : null;
				String sql = commands.getProperty(name);
				if (sql == null) {
					code = 500;
					answer = "Unknown command: " + name;
				} else {
					try (PreparedStatement ps = db.prepareStatement(sql)) {
						for (int i = 0; i < params.length; i++)
							ps.setString(i + 1, params[i]);
						answer = String.valueOf(ps.executeUpdate());
					} catch (SQLException e) {
						code = 500;
						answer = e.getMessage();
					}
				}
				System.out.println(name + " " + Arrays.toString(params) + " -> " + code + " " + answer);
			}
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(code, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	/** Listens where the app's setting (src/main/assets/servidor.txt) points; the database lives in target/. */
	public static void main(String[] args) throws Exception {
		URI link = URI.create(new String(Files.readAllBytes(Paths.get("src/main/assets/servidor.txt")), StandardCharsets.UTF_8).trim());
		start(link, "jdbc:h2:./target/connector");
		System.out.println("Connector listening at " + link);
	}
}
