// Stand-in for the MPAndroidChart library, which no registry here serves: only the members this app calls.
package com.github.mikephil.charting.components;

/**
 * The chart description text. The plain chart never draws it.
 */
public class Description extends ComponentBase {
}
