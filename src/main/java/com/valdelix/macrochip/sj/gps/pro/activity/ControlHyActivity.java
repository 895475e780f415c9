package com.valdelix.macrochip.sj.gps.pro.activity;

/**
 * The control screen as the welcome screen opens it for a HackFly drone: ControlFSHyActivity
 * serves both protocols, so this is the same screen under the name the welcome screen uses.
 */
public class ControlHyActivity extends ControlFSHyActivity {
}
