/**
 * Callback for HTTP tasks. origin tells the request kind (1 upload, 2 download) and data holds the
 * reply body.
 */
public interface ResponseListener
{
	public void onResponse(int statusCode, int origin, byte[] data);

}
