/* The device's part under Robolectric, which a phone would bring: the feed host (FeedServer), the
   media store (MediaStoreProvider), an MP3 decoder for ExoPlayer, an app that takes shared audio,
   and the system's running of the services that the app starts. */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaFormat;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.util.HashMap;
import java.util.Map;


public final class Device {

    /** PCM bytes a decoded MP3 frame gives: 1152 samples, 2 channels, 16 bits. */
    private static final int PCM_FRAME = 1152 * 2 * 2;

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    private Device() {
    }

    /** Sets the device up; call before the app's classes are used. */
    public static FeedServer setUp() throws Exception {
        FeedServer server = FeedServer.get();
        services.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");

        String decoder = "device.mp3.decoder";
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(decoder).setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 44100, 2)).build())
                .build());
        ShadowMediaCodec.addDecoder(decoder, new ShadowMediaCodec.CodecConfig(16384, 16384, (in, out) -> {
            if (in.hasRemaining()) {
                in.position(in.limit());
                out.put(new byte[PCM_FRAME]);
            }
        }));
        MediaCodecUtil.clearDecoderInfoCache();

        Application app = RuntimeEnvironment.getApplication();
        ComponentName share = new ComponentName("device.share", "device.share.ShareActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("audio/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
        return server;
    }

    /** Destroys the running services, as the system does when the process ends. */
    public static void tearDown() {
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
    }

    /**
     * Runs what startService asked for, as the system would: creates the service once, hands it
     * each intent, and destroys it when it stops itself.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                controller.destroy();
                services.remove(name);
            }
        }
    }
}
