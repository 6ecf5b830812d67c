/*
 * Loads a table of localized strings from a resource and returns entries by number, with simple
 * placeholder filling. All strings are held in a static array filled by load.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public class TextResources
{
	public TextResources()
	{
		instance = this;
	}

	
	/**
	 * The resource holds an int count followed by that many UTF strings; the count is returned.
	 */
	public static int load(String filename) throws Exception
	{
		InputStream in = null;
		DataInputStream dataIn = null;

		new TextResources();
		strings = null;
		
		in = instance.getClass().getResourceAsStream(filename);
		dataIn = new DataInputStream(in);
		strings = new String[dataIn.readInt()];
		for ( int i = 0; i < strings.length; i++ )
			strings[i] = dataIn.readUTF();
		
		dataIn.close();

		return strings.length;
	}


	public static String getText(int id)
	{
		// An id past the end gives a readable marker instead of an exception.
		if ( id < strings.length )
			return strings[id];
		else
			return "No text: " + id;
	}


	public static String getFormattedText(int id, String[] tokens)
	{
		String temp = getText(id);
		
		// Each token fills the next first "%U" in order, so "Rank %U: %U" with 3 and 120 becomes
		// "Rank 3: 120".
		if ( tokens.length == 1 )
			temp = replaceToken(temp, "%U", tokens[0]);
		else
			for ( int i = 0; i < tokens.length; i++ )
				temp = replaceToken(temp, "%U", tokens[i]);
		
		return temp;
	}


	public static String replaceToken(String temp, String token, String replacement)
	{
		String result;
		int pos = temp.indexOf(token);
		if ( pos >= 0 )
			result = temp.substring(0, pos) + replacement + temp.substring(pos + token.length());
		else
			result = temp;

		return result;
	}


	public static TextResources instance = null;
	public static String[] strings;
}
