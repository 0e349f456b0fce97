/*
 * Stand-in for AndroidAutoSize's marker interface (me.jessyan:autosize), which is not served
 * here. An activity implementing it is left out of screen-size adaptation.
 */
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
