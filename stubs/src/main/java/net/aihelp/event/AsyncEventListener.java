// Stand-in for the AIHelp event listener (net.aihelp.event.AsyncEventListener).
package net.aihelp.event;

public interface AsyncEventListener {
    void onAsyncEventReceived(String jsonData, Acknowledgment ack);
}
