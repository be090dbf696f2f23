/*
 * Saved view state that carries a map of String keys to Bundles on top of the parent's saved
 * state. writeToParcel writes the parent state, then a count, a key array and a Bundle array. The
 * private constructor reads them back in that same order and pairs keys with bundles by index, so
 * the two methods must change together.
 */
package savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;

import androidx.customview.view.AbsSavedState;

public class MapSavedState extends AbsSavedState {
    /**
     * A ClassLoaderCreator, so the loader passed by the framework reaches AbsSavedState to restore
     * the parent state; the one-argument form passes null.
     */
    public static final Parcelable.Creator<MapSavedState> CREATOR = new Parcelable.ClassLoaderCreator<MapSavedState>() {
        @Override
        public MapSavedState createFromParcel(Parcel in) {
            return new MapSavedState(in, null);
        }

        @Override
        public MapSavedState createFromParcel(Parcel in, ClassLoader loader) {
            return new MapSavedState(in, loader);
        }

        @Override
        public MapSavedState[] newArray(int size) {
            return new MapSavedState[size];
        }
    };
    public final SimpleArrayMap<String, Bundle> states;

    private MapSavedState(Parcel in, ClassLoader loader) {
        super(in, loader);
        int N = in.readInt();
        // Both arrays are sized from the stored count because readStringArray and readTypedArray
        // fill a preallocated array of the written length.
        String[] keys = new String[N];
        in.readStringArray(keys);
        Bundle[] states = new Bundle[N];
        in.readTypedArray(states, Bundle.CREATOR);
        this.states = new SimpleArrayMap<>(N);
        for (int i = 0; i < N; i++) {
            this.states.put(keys[i], states[i]);
        }
    }

    public MapSavedState(Parcelable superState) {
        super(superState);
        this.states = new SimpleArrayMap<>();
    }

    @Override
    public String toString() {
        return "ExtendableSavedState{" + Integer.toHexString(System.identityHashCode(this)) + " states=" + this.states + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        int N = this.states.size();
        dest.writeInt(N);
        String[] keys = new String[N];
        Bundle[] states = new Bundle[N];
        for (int i = 0; i < N; i++) {
            keys[i] = this.states.keyAt(i);
            states[i] = this.states.valueAt(i);
        }
        dest.writeStringArray(keys);
        dest.writeTypedArray(states, 0);
    }
}
