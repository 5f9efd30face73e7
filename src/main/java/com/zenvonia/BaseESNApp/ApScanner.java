package com.zenvonia.BaseESNApp;

// TODO shell: filled under its issue.
public class ApScanner {
    public boolean enabled = false;
    public void start() { }
    public void stop() { }
    public void sendConfig(String pwd, String uid) { }
    public void onTimer() { }
}
