// Stand-in for the Flutter engine's asset lookup, which can't be had here: a Flutter build packs
// each asset in the app's assets under flutter_assets/ followed by the asset's path.
package io.flutter.view;

public class FlutterMain {
    public static String getLookupKeyForAsset(String asset) {
        // The prefix is fixed in this stub; the real engine reads the folder name from app
        // metadata, defaulting to this one.
        return "flutter_assets/" + asset;
    }
}
