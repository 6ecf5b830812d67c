// Stand-in for the game's online high score service, which can't be reached from here: a plain
// HTTP server on this machine that keeps the uploaded scores of each game id in memory and answers
// both uploads and downloads with that table, best first.
// Run: java stubs/HighScoreServer.java PORT
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HighScoreServer
{
	//the key HttpPostTask scrambles the request body with
	static final byte[] XOR_KEY = ".278siwkfut8r92021u3".getBytes();
	//for each game id, the rows best first: { name, score }
	static final Map<Integer, List<Object[]>> tables = new HashMap<>();

	public static void main(String[] args) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", HighScoreServer::handle);
		server.start();
		System.out.println("high score stand-in on port " + args[0]);
	}

	static void handle(HttpExchange exchange)
	{
		try
		{
			byte[] body = exchange.getRequestBody().readAllBytes();
			for ( int i = 0; i < body.length; i++ )
				body[i] ^= XOR_KEY[i % XOR_KEY.length];
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));

			//type 1 uploads, 2 downloads; both then carry the game id and the portal id
			int type = in.readInt();
			int gameId = in.readInt();
			in.readInt();
			String player = null;
			int score = 0;
			if ( type == 1 )
			{
				in.readUTF(); //game name
				player = in.readUTF();
				score = in.readInt();
				in.readUTF();
			}
			//the count list: its first entry is how many rows are asked for
			int count = 127;
			if ( in.readByte() > 0 )
				count = Math.min(count, Integer.parseInt(in.readUTF()));

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			synchronized ( tables )
			{
				List<Object[]> rows = tables.computeIfAbsent(gameId, id -> new ArrayList<>());
				if ( player != null )
				{
					//a new score goes below the equal ones already there
					int i = 0;
					while ( i < rows.size() && (Integer)rows.get(i)[1] >= score )
						i++;
					rows.add(i, new Object[] { player, score });
				}
				int total = Math.min(count, rows.size());
				out.writeByte(total);
				for ( int i = 0; i < total; i++ )
				{
					out.writeUTF((String)rows.get(i)[0]);
					out.writeInt((Integer)rows.get(i)[1]);
					out.writeUTF("");
				}
			}
			exchange.sendResponseHeaders(200, bytes.size());
			exchange.getResponseBody().write(bytes.toByteArray());
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			try
			{
				exchange.sendResponseHeaders(400, -1);
			}
			catch ( Exception ignored ) {}
		}
		exchange.close();
	}
}
