/*
 * Robolectric tests of the news stories screen. setUp serves one image for every story, adds a
 * second story without a button and waits until home has loaded both bitmaps into Config. The
 * tests check that the list and the stories show the same bitmap, that stories advance on a timer
 * or by skip and reverse, and that the last story, close and back each return home.
 */
package com.ixbevia.game.launcher.activity;

import static com.ixbevia.game.TestSupport.FILES;
import static com.ixbevia.game.TestSupport.nextActivity;
import static com.ixbevia.game.TestSupport.open;
import static com.ixbevia.game.TestSupport.reset;
import static com.ixbevia.game.TestSupport.siteConfig;
import static com.ixbevia.game.TestSupport.startWith;
import static com.ixbevia.game.TestSupport.url;
import static com.ixbevia.game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevia.game.R;
import com.ixbevia.game.launcher.Config;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StoriesActivityTest {
    private MainActivity mHome;

    /** Home with two stories, the second without a button, their images served here. */
    @Before
    public void setUp() throws Exception {
        reset();
        // FILES maps a request path to the bytes served for it; a real PNG from the resources is
        // needed so the download decodes into a bitmap.
        FILES.put("/news.png", Files.readAllBytes(Paths.get("src/main/res/drawable/ic_filled_star.png")));
        JSONArray stories = new JSONObject(siteConfig().getString("news")).getJSONArray("news");
        // The round trip through toString makes an independent copy, so setting an empty button
        // and a new description leaves story 0 untouched.
        stories.put(new JSONObject(stories.getJSONObject(0).toString()).put("button", "").put("description", "Второй"));
        // gameCacheSize 0 keeps home from leaving for a download while the stories load.
        mHome = startWith(siteConfig().put("gameCacheSize", 0).put("news", new JSONObject().put("news", stories).toString()), MainActivity.class);
        // Story images download asynchronously, so both must be in place before any test looks at
        // them.
        waitFor(() -> Config.storyBitmap[0] != null && Config.storyBitmap[1] != null);
    }

    private static String text(StoriesActivity stories, int id) {
        return ((TextView) stories.findViewById(id)).getText().toString();
    }

    @Test
    public void newsImagesShowInTheListAndTheStories() {
        View row = ((ViewGroup) mHome.findViewById(R.id.rvNews)).getChildAt(1);
        // The row shows the very Bitmap object stored in Config, not a second decode.
        assertEquals(Config.storyBitmap[1], ((BitmapDrawable) ((ImageView) row.findViewById(R.id.brp_launcher_news_image)).getDrawable()).getBitmap());
        row.performClick();
        assertEquals(StoriesActivity.class.getName(), nextActivity());

        StoriesActivity stories = open(StoriesActivity.class);
        assertNotNull(Config.storyBitmap[1]);
        assertEquals(Config.storyBitmap[1], ((BitmapDrawable) ((ImageView) stories.findViewById(R.id.brp_launcher_stories_bg)).getDrawable()).getBitmap());
    }

    @Test
    public void storiesStepByTimeSkipAndReverseAndEndAtHome() {
        StoriesActivity stories = open(StoriesActivity.class);
        // One progress child per story: two.
        assertEquals(2, ((ViewGroup) stories.findViewById(R.id.brp_launcher_stories_progress)).getChildCount());
        assertEquals("Открыт сервер", text(stories, R.id.brp_launcher_stories_description));
        assertEquals("Подробнее", text(stories, R.id.brp_launcher_stories_more_btn));
        stories.findViewById(R.id.brp_launcher_stories_more_btn).performClick();
        assertEquals(url("/news"), shadowOf(stories).getNextStartedActivity().getDataString());

        // Four seconds of looper time move the screen on to the second story, whose empty button
        // hides the more button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals("Второй", text(stories, R.id.brp_launcher_stories_description));
        assertEquals(View.GONE, stories.findViewById(R.id.brp_launcher_stories_more_btn).getVisibility());

        stories.findViewById(R.id.brp_launcher_stories_reverse).performClick();
        // Reverse goes back to story 0, and skip moves forward to 1 without leaving the screen.
        assertEquals(0, (int) Config.currentStoryPos);
        stories.findViewById(R.id.brp_launcher_stories_skip).performClick();
        assertEquals(1, (int) Config.currentStoryPos);
        assertEquals(null, nextActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        // Another four seconds after the last story leave the stories for home.
        assertEquals(MainActivity.class.getName(), nextActivity());
    }

    @Test
    public void closeAndBackReturnHome() {
        StoriesActivity stories = open(StoriesActivity.class);
        stories.findViewById(R.id.brp_launcher_stories_close_btn).performClick();
        assertEquals(MainActivity.class.getName(), nextActivity());
        stories.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextActivity());
    }
}
