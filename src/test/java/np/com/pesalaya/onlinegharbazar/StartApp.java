package np.com.pesalaya.onlinegharbazar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;

import np.com.pesalaya.onlinegharbazar.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: runs the launcher on Robolectric against the API stand-in, follows it
 * to the main screen, saves a screenshot to target/start-screen.png and prints the screen's
 * title and list rows. Run it with `mvn -B test -Dtest=StartApp` (see README).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp extends AppTest {

    @Test
    public void run() throws Exception {
        MainActivity main = start();
        waitFor("All Lists rows", () -> {
            PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.list_home);
            return list != null && list.getRefreshableView().getCount() > 1;
        });
        View screen = main.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Title: " + main.getSupportActionBar().getTitle());
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.list_home)).getRefreshableView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getFirstVisiblePosition() + i < list.getHeaderViewsCount()) {
                continue;
            }
            System.out.println("Row: " + String.join(" | ", texts(list.getChildAt(i))));
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
