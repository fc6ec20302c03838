/*
 * Shows news stories one after another with StoriesProgressView, reading their descriptions,
 * button labels, links and bitmaps from the Config arrays that SplashActivity.parseNewsNode fills.
 * The story position is kept in Config.currentStoryPos, not in the activity, so a later instance
 * starts from the stored position. Progress callbacks move the position and call updateStories to
 * redraw; completing, closing or pressing back all switch to MainActivity.
 */
package com.ixbevia.game.launcher.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixbevia.game.R;
import com.ixbevia.game.launcher.Config;
import com.ixbevia.game.launcher.utils.Utils;

import jp.shts.android.storiesprogressview.StoriesProgressView;

public class StoriesActivity extends AppCompatActivity {

    private ImageView mBackground;
    private TextView mDescription;
    private Button mMoreBtn;
    private StoriesProgressView mStoriesProgressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stories);
        Config.currentContext = this;

        mBackground = findViewById(R.id.brp_launcher_stories_bg);
        mDescription = findViewById(R.id.brp_launcher_stories_description);
        mMoreBtn = findViewById(R.id.brp_launcher_stories_more_btn);

        // Opens the current story's link with ACTION_VIEW, using the position at click time.
        mMoreBtn.setOnClickListener(view -> Config.currentContext.startActivity(new Intent(
                Intent.ACTION_VIEW, Uri.parse(Config.storyLink[Config.currentStoryPos]))));

        mStoriesProgressView = findViewById(R.id.brp_launcher_stories_progress);
        mStoriesProgressView.setStoriesCount(Config.storyCount);
        // Each story stays on screen for 4000 ms.
        mStoriesProgressView.setStoryDuration(4000L);

        mStoriesProgressView.setStoriesListener(new StoriesProgressView.StoriesListener() {
            @Override
            public void onNext() {
                Config.currentStoryPos += 1;
                updateStories();
            }

            @Override
            public void onPrev() {
                // Keeps the position from going below 0 on the first story.
                if (Config.currentStoryPos - 1 < 0) return;
                Config.currentStoryPos -=1;
                updateStories();
            }

            @Override
            public void onComplete() {
                Config.currentContext.runOnUiThread(() -> Utils.changeActivity(new MainActivity()));
            }
        });

        // Null means no story has been shown yet, so playback starts at 0; otherwise it resumes at
        // the stored index.
        if (Config.currentStoryPos == null) {
            Config.currentStoryPos = 0;
            mStoriesProgressView.startStories(0);
        } else {
            mStoriesProgressView.startStories(Config.currentStoryPos);
        }

        View skipBtn = findViewById(R.id.brp_launcher_stories_skip);
        View reverseBtn = findViewById(R.id.brp_launcher_stories_reverse);
        Button closeBtn = findViewById(R.id.brp_launcher_stories_close_btn);

        skipBtn.setOnClickListener(view -> mStoriesProgressView.skip());

        reverseBtn.setOnClickListener(view -> mStoriesProgressView.reverse());

        closeBtn.setOnClickListener(view -> Config.currentContext
                .runOnUiThread(() -> Utils.changeActivity(new MainActivity())));

        // Draws the starting story now, since the listener runs only when the story changes.
        updateStories();
    }

    private void updateStories() {
        mBackground.setImageBitmap(Config.storyBitmap[Config.currentStoryPos]);
        mDescription.setText(Config.storyDescription[Config.currentStoryPos]);

        // An empty label hides the More button: for example, "" sets it to GONE, while "Read"
        // shows a button with that text.
        if (!Config.storyButton[Config.currentStoryPos].equals("")) {
            mMoreBtn.setVisibility(View.VISIBLE);
            mMoreBtn.setText(Config.storyButton[Config.currentStoryPos]);
        }
        else {
            mMoreBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the progress view shut down its running state along with the activity.
        mStoriesProgressView.destroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes to MainActivity instead of the default finish.
        runOnUiThread(() -> Utils.changeActivity(new MainActivity()));
    }
}
