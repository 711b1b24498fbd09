/*
 * Launch activity whose behaviour comes entirely from the inherited GameActivity.
 */
package com.galvotor.bouncyseed;

import org.velritor.nme.GameActivity;

public class MainActivity extends GameActivity {

}
