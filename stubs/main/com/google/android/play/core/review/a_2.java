// Stand-in for the shrunk name of the review library's ReviewManagerFactory that the project's code
// uses. With no store on this machine, it hands on to the library's own FakeReviewManager.
package com.google.android.play.core.review;

import android.content.Context;

import com.google.android.play.core.review.testing.FakeReviewManager;

public class a_2 {
    public static D1.b_2 a(Context context) {
        return new D1.b_2(new FakeReviewManager(context));
    }
}
