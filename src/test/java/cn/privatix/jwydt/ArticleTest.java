/*
 * Opens the article screen for news 102, passing a title extra. It runs the main looper until the
 * body text arrives in the background. Then it checks the body, that the title matches the extra,
 * and that the source line starts with the expected outlet name.
 */
package cn.privatix.jwydt;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ArticleTest extends Host {

    @Test
    public void articleScreenShowsTheBody() throws Exception {
        Intent intent = new Intent(app, NewsDetailActivity.class).putExtra("newsid", "102").putExtra("title", "多地迎来今年首场降雪");
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        TextView content = detail.findViewById(R.id.detail_content);
        waitFor(() -> content.getText().length() > 0);
        assertEquals("北方多地迎来今年首场降雪。", content.getText().toString().trim());
        assertEquals("多地迎来今年首场降雪", ((TextView) detail.findViewById(R.id.detail_title)).getText());
        assertTrue(((TextView) detail.findViewById(R.id.detail_info)).getText().toString().startsWith("中国新闻网"));
    }
}
