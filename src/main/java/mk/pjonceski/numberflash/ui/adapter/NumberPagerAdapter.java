/*
 * Supplies the pages of a fragment pager, one SceneFragment per scene that SceneLoader returns for
 * the chosen symbol kind.
 */
package mk.pjonceski.numberflash.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import mk.pjonceski.numberflash.core.GameUtils;
import mk.pjonceski.numberflash.core.SceneLoader;
import mk.pjonceski.numberflash.ui.scene.SceneFragment;

public class NumberPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private GameUtils.SymbolKind gameType;

    public NumberPagerAdapter(FragmentManager fm, Context context, GameUtils.SymbolKind gameType) {
        super(fm);
        this.context = context;
        this.gameType = gameType;
    }

    @Override
    public Fragment getItem(int position) {
        // The fragment gets only its position and the kind, so it must find its own scene by that
        // index.
        return SceneFragment.newInstance(position, gameType);
    }

    @Override
    public int getCount() {
        // Loads the scene list on every call, so the page count follows the current result of
        // SceneLoader.
        return SceneLoader.loadScenes(context, gameType).size();
    }
}
