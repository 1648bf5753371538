package mk.pjonceski.numberflash.ui.adapter;

import android.content.Context;
import android.support.v4.app.g;
import android.support.v4.app.l;
import android.support.v4.app.q;

import mk.pjonceski.numberflash.core.GameUtils;
import mk.pjonceski.numberflash.core.SceneLoader;
import mk.pjonceski.numberflash.ui.scene.SceneFragment;

public class NumberPagerAdapter extends q {
    private Context context;
    private GameUtils.ContentType gameType;

    public NumberPagerAdapter(l fm, Context context, GameUtils.ContentType gameType) {
        super(fm);
        this.context = context;
        this.gameType = gameType;
    }

    @Override
    public g a(int position) {
        // Every position gets a new SceneFragment built from the position and gameType. None is
        // cached here.
        return SceneFragment.newInstance(position, gameType);
    }

    @Override
    public int b() {
        // Scenes are loaded again on every call just to count them. The count follows whatever
        // SceneLoader returns for gameType.
        return SceneLoader.loadScenes(context, gameType).size();
    }
}
