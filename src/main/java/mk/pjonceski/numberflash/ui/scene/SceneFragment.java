/*
 * One pager page that shows the image and title of the scene at a given index in the list
 * SceneLoader loads for a SymbolKind. newInstance packs the index and kind into arguments, and
 * onCreate unpacks them into fields. onCreateView then loads the list, picks the entry, and turns
 * its image name into a drawable id. onCreate runs before onCreateView, so the fields are set by
 * the time they are used.
 */
package mk.pjonceski.numberflash.ui.scene;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mk.pjonceski.numberflash.R;
import mk.pjonceski.numberflash.core.GameUtils;
import mk.pjonceski.numberflash.core.GameUtils.SymbolKind;
import mk.pjonceski.numberflash.core.SceneLoader;

public class SceneFragment extends Fragment {

    public int    position;
    private View rootView;
    private ImageView    imageView;
    private TextView     descriptionView;
    private SymbolKind dataType;

    /**
     * The keys here must match the ones onCreate reads, spelling of "SceneFragmetnPosition"
     * included. The kind goes in as its toString so valueOf can rebuild it.
     */
    public static SceneFragment newInstance(int position, SymbolKind type) {
        SceneFragment fragment = new SceneFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("SceneFragmetnPosition", position);
        bundle.putString("TYPE_OF_DATA", type.toString());
        fragment.setArguments(bundle);

        return fragment;
    }

    private void applyTypeface() {
        Typeface typeface = GameUtils.getBadabbTypeface(getContext());
        // When no typeface is available the description keeps the default font.
        if (typeface == null) {
            return;
        }

        descriptionView.setTypeface(typeface);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.scene_image_fragment_layout, container, false);

        imageView = (ImageView) rootView.findViewById(R.id.scene_image_fragment_ivSceneImage);
        descriptionView = (TextView)rootView.findViewById(R.id.scene_image_fragment_tvSceneDescription);

        applyTypeface();

        // The full list is loaded on every view creation. position must be below its size, or get
        // throws IndexOutOfBoundsException.
        List<SceneLoader.Scene> scenes = SceneLoader.loadScenes(getContext(), dataType);
        SceneLoader.Scene scene = scenes.get(position);


        // getIdentifier looks up the scene's imageName among this package's drawables and returns
        // 0 when none has that name.
        int imageResourceId = getResources().getIdentifier(scene.imageName, "drawable", getContext().getPackageName());
        imageView.setImageResource(imageResourceId);
        descriptionView.setText(scene.title);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, position stays 0 and dataType stays null.
        if (getArguments() != null) {
            position = getArguments().getInt("SceneFragmetnPosition", 0);
            dataType = SymbolKind.valueOf(getArguments().getString("TYPE_OF_DATA", SymbolKind.NUMBERS.toString()));
        }
    }
}
