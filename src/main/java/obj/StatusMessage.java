/*
 * Public message and status fields, read and written directly without accessors.
 */
package obj;

public class StatusMessage {
	public String message;
	public int status;
}
