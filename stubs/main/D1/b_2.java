// Stand-in for the shrunk name of the review library's ReviewManager that the project's code uses:
// b() requests the review flow, a(Activity, ReviewInfo) launches it; both hand on to a real
// ReviewManager. Each launched ReviewInfo is kept, as the store would show it.
package D1;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    public static final List<ReviewInfo> launched = new ArrayList<>();
    private final ReviewManager manager;

    public b_2(ReviewManager manager) {
        this.manager = manager;
    }

    public Task<ReviewInfo> b() {
        return manager.requestReviewFlow();
    }

    public Task<Void> a(Activity activity, ReviewInfo reviewInfo) {
        launched.add(reviewInfo);
        return manager.launchReviewFlow(activity, reviewInfo);
    }
}
