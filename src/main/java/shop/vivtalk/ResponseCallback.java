/*
 * Declares how async server calls report a body string or failure message.
 */
package shop.vivtalk;

public interface ResponseCallback {
    void onSuccess(String response);
    void onFailure(String message);
}
