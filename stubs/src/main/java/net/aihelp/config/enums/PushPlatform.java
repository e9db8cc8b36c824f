// Stand-in for the AIHelp push platforms (net.aihelp.config.enums.PushPlatform).
package net.aihelp.config.enums;

public enum PushPlatform {
    FIREBASE
}
