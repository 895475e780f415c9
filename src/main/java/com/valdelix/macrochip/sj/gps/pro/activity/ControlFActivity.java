package com.valdelix.macrochip.sj.gps.pro.activity;

/**
 * The control screen as the welcome screen opens it when the protocol is neither HackFly nor
 * FeiSha: the same screen as ControlFSHyActivity under another name.
 */
public class ControlFActivity extends ControlFSHyActivity {
}
