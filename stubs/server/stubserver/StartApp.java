// The start command's host: runs the server replacement and the app under Robolectric (see README).
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.torvalia.venture.Guide;
import com.torvalia.venture.Main;
import com.torvalia.venture.R;
import com.torvalia.venture.item.Banner;
import com.torvalia.venture.item.Pion;
import com.torvalia.venture.ui.fragment.NewHomeFragment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		VentureServer server = VentureServer.start();
		System.out.println("server: " + server.base());
		RuntimeEnvironment.getApplication().getSharedPreferences("banben", Context.MODE_PRIVATE)
				.edit().putString("addss", server.base()).commit();
		Activity guide = Robolectric.buildActivity(Guide.class).setup().get();
		Main main = Robolectric.buildActivity(Main.class, shadowOf(guide).getNextStartedActivity())
				.setup().get();
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		for (Banner banner : NewHomeFragment.topBanners) {
			System.out.println("banner: " + banner.getName());
		}
		GridView grid = (GridView) main.findViewById(R.id.fragment_gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			System.out.println("grid: " + ((Pion) grid.getAdapter().getItem(i)).getPionName());
		}
		View root = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/home.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("home screen: " + png.getAbsolutePath());
		server.stop();
	}
}
