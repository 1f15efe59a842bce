package com.flurry.android;

/** Stand-in for the Flurry ad sizes; x uses only the bottom banner. */
enum FlurryAdSize {
	BANNER_BOTTOM
}
