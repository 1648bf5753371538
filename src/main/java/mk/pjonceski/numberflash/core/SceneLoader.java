/*
 * Static helpers that turn string resources into game content: a cached list of up to six titled
 * scenes, a round title with a random chance value, and a random bonus message. Resources are
 * looked up by name at run time, so the ones present decide what comes back.
 */
package mk.pjonceski.numberflash.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import mk.pjonceski.numberflash.R;
import mk.pjonceski.numberflash.core.GameUtils.SymbolKind;

public final class SceneLoader {

	public static class Scene {
		public String title;
		public String imageName;

		public Scene(String title, String imageName) {
			super();
			this.title = title;
			this.imageName = imageName;
		}

	}

	private static ArrayList<Scene> cachedScenes;
	private static SymbolKind cachedContentType;

	/**
	 * Loads the scenes from the scene_image_N string resources, falling back to
	 * the content type specific n_ or l_ prefixed resources. The result is cached
	 * per content type.
	 */
	public static ArrayList<Scene> loadScenes(Context context,
			SymbolKind contentType) {
		// Drops the cache when the type changes or was stored as null, so a null type is rebuilt
		// on every call; otherwise the same list instance is returned.
		if (cachedScenes != null
				&& (cachedContentType == null || cachedContentType != contentType)) {
			cachedScenes = null;
		}
		if (cachedScenes == null) {
			final ArrayList<Scene> scenes = new ArrayList<Scene>();
			String prefix = "scene_image_";
			int id = 0;
			for (int i = 0; i < 6; i++) {
				String name = prefix + String.valueOf(i);
				id = context.getResources().getIdentifier(name, "string",
						context.getPackageName());

				// Falls back to the type-specific prefix only when the plain name is missing;
				// other types get no fallback.
				if (id == 0) {
					if (contentType == SymbolKind.NUMBERS) {
						name = "n_" + prefix + String.valueOf(i);
						id = context.getResources().getIdentifier(name,
								"string", context.getPackageName());
					} else if (contentType == SymbolKind.LETTERS) {
						name = "l_" + prefix + String.valueOf(i);
						id = context.getResources().getIdentifier(name,
								"string", context.getPackageName());
					}
				}
				// Missing scenes are skipped, so the list can hold fewer than six, and the stored
				// name is whichever resource resolved.
				if (id != 0) {
					scenes.add(new Scene(context.getResources().getString(id),
							name));
				}
			}
			cachedScenes = scenes;
			cachedContentType = contentType;
		}
		return cachedScenes;
	}

	public static String[] getRoundInfo(Context context, int roundNr) {

		String[] result = { "", "" };

		Random generator = new Random();
		float nr = generator.nextFloat();
		// Chance lies in [to, to + 6.25). Example: round 3 gives from 12.5 and to 6.25; rounds 1
		// and 2 both give 0 to 6.25; from round 17 on, from stays at 100, giving 93.75 to 100.
		float from = (roundNr - 1) * 6.25f;

		if (from > 100f) {
			from = 100f;
		}

		float to = from - 6.25f;

		to = to < 0 ? 0 : to;

		float chance = to + (nr * 6.25f);

		// Locale.US keeps a dot as the decimal separator whatever the device locale.
		result[1] = String.format(Locale.US, "%.2f", chance);

		if (roundNr <= 14) {
			result[0] = context.getResources().getString(
					context.getResources().getIdentifier("R" + roundNr,
							"string", context.getPackageName()));
		} else {
			result[0] = context.getString(R.string.R14);
		}

		return result;

	}

	public static String[] getBonusInfo(Context context, int roundNr) {

		String[] result = { "", "" };
		Random generator = new Random();
		// nextInt(11) gives 0 to 10, so nr is 1 to 11; result[0] stays empty.
		int nr = 1 + generator.nextInt(11);

		result[1] = context.getString(context.getResources().getIdentifier(
				"M" + String.valueOf(nr), "string", context.getPackageName()));

		return result;

	}

}
