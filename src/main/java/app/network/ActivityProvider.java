package app.network;

import androidx.appcompat.app.d_2;

public interface ActivityProvider {
    d_2 getActivity();
}
