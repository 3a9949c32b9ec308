// Stand-in for Play's in-app review: what requestReviewFlow hands launchReviewFlow.
package com.google.android.play.core.review;

public class ReviewInfo {
}
