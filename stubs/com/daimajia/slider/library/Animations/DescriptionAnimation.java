/*
 * Stand-in for the slider library (com.daimajia.slider), which can't be used here because it needs
 * the old support library. The description animation; the stand-in shows the description still.
 */
package com.daimajia.slider.library.Animations;

public class DescriptionAnimation {
}
