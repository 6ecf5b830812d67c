/**
 * Callback for HTTP tasks. requestType is the type that was sent (1 upload, 2 download); origin is
 * 0 when the request failed, else the kind of reply, and data holds the reply body.
 */
public interface ResponseListener
{
	public void onResponse(int requestType, int origin, byte[] data);

}
