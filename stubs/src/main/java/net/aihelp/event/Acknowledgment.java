// Stand-in for the AIHelp event acknowledgment (net.aihelp.event.Acknowledgment).
package net.aihelp.event;

public interface Acknowledgment {
}
