import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpPostTask implements Runnable
{
	/**
	 * The whole request body is XORed with this repeating key before it is sent.
	 */
	public static final byte[] XOR_KEY = ".278siwkfut8r92021u3".getBytes();
	public HttpConnection con;
	public byte[] data;
	public ResponseListener listener;
	public String url;
	
	public int requestType = 0;

	public HttpPostTask(ResponseListener listener, String url, String gameName, String playerName, String ip, int score, int gameId, int requestType, int portalId, String[] tokens)
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);

		try
		{
			// Every body starts with the request type. The fields that follow depend on that type.
			d.writeInt(requestType);
			
			switch (requestType)
			{
				case 2:
					d.writeInt(gameId);
					d.writeInt(portalId);
					// The token count is written as a single byte. A null or empty array writes 0
					// and no tokens.
					if (tokens == null || tokens.length == 0)
					{
						d.writeByte(0);
					}
					else
					{
						d.writeByte(tokens.length);
						for (int i = 0; i < tokens.length; i++){d.writeUTF(tokens[i]);}
					}
					break;
				default:
					d.writeInt(gameId);
					d.writeInt(portalId);
					d.writeUTF(gameName);
					d.writeUTF(playerName);
					d.writeInt(score);
					d.writeUTF(ip);
					if (tokens == null || tokens.length == 0)
					{
						d.writeByte(0);
					}
					else
					{
						d.writeByte(tokens.length);
						for (int i = 0; i < tokens.length; i++){d.writeUTF(tokens[i]);}
					}
			}
		}
		catch (Exception e){e.printStackTrace();}

		// The XOR works in place on the serialized bytes. If serialization failed, whatever was
		// written so far is still sent.
		data = xor(b.toByteArray(), XOR_KEY);
		System.out.println("data:" + data.length);

		this.requestType = requestType;
		this.listener = listener;
		this.url = url;
		// The fields are set before the thread starts, because run() reads them straight away.
		new Thread(this).start();
	}

	/**
	 * The key index wraps around. With a 20-byte key, byte 25 uses key[5]. Applying the same key
	 * again restores the input.
	 */
	public static byte[] xor( byte in[], byte key[])
	{
		for ( int i =0 ; i < in.length ; i++ )
		{
			in[i] ^= key[ i % ( key.length ) ];
		}
		return in;
	}

	// Main function for the thread.
	public void run() {
		DataInputStream dis = null;
		try {

			// Create the HttpConnection object and 
			// open the connection.

			con = (HttpConnection)Connector.open(url);

			////////////////////////////////////////////////////
			// Set the connection method to POST and
			// set required HTTP Request headers 
			////////////////////////////////////////////////////
			con.setRequestMethod(HttpConnection.POST);
			// XOR keeps the length, so this matches the body that gets written.
			con.setRequestProperty("Content-Length", 
					Integer.toString(data.length));
			con.setRequestProperty("Connection", "close"); 
			con.setRequestProperty("ms-ua", "nokia/6310i");

			// Open the OutputStream and write
			// the Content to the HTTP Server
			OutputStream os = con.openOutputStream();

			for (int i = 0; i < data.length; i++)
			{
				os.write(data[i]);
			}
			os.close();

			// Finally, query the HTTP Server for its
			// response...
			dis = con.openDataInputStream();

			// Check HTTP response code (or status)...
			int responseCode = con.getResponseCode();

			// Allocate a byte array that will
			// be used to store the response bytes
			byte[] buf = new byte[1];

			// Process the response if one
			// is available...
			if (responseCode == HttpConnection.HTTP_OK) 
			{
				// getLength() returns the length, in bytes,
				// of the HTTP response content or -1 if unknown.
				int length = (int) con.getLength();

				// If we can, allocate a buffer of 
				// that size, otherwise, we're going
				// to have to read the data a byte
				// at a time....
				if (length == -1) 
				{
					ByteArrayOutputStream o = new ByteArrayOutputStream();
					int ch;
					// With no known length, the body is read until the end of the stream.
					while ((ch = dis.read()) != -1)
					{
						o.write(ch);
					}
					buf = o.toByteArray();

					// Close the stream...
					dis.close();

				} 
				else 
				{
					// Read in the data from the server
					buf = new byte[length];

					// readFully() is a convenience method of
					// DataInputStream that ensures the specified
					// amount of bytes are read from the server
					dis.readFully(buf);

					// Close the stream...
					dis.close();
				}

				// Status is 1 for type 0 and 2 for types 1 and 2. Any other type gets no callback
				// on success.
				switch (requestType)
				{
					case 0:
						listener.onResponse(requestType, 1, buf);
						break;
					case 1:
					case 2:
						listener.onResponse(requestType, 2, buf);
						break;
				}

			} 
			else 
			{
				// Otherwise, the request failed.
				listener.onResponse(requestType, 0, null);
			}

		} 
		catch (Exception e) 
		{
			// Any exception reports status 0 with a null body.
			listener.onResponse(requestType, 0, null);
		}
		// Close the connection
		finally 
		{
			try {  
				if (dis != null)
					dis.close();
				if (con != null)
					con.close();
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}

}
