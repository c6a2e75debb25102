// Stand-in for the outside video engine's export API: the player and video kinds it names.
package com.tencent.mtt.video.browser.export.media;

public interface IMediaPlayer {
    enum PlayerType {
        SYSTEM_PLAYER, WONDER_PLAYER
    }

    enum VideoType {
        UNKNOW(0), MP4(1), M3U8(2);

        private final int value;

        VideoType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /** The type with this value; unknown values give UNKNOW. */
        public static VideoType valueOf(int value) {
            for (VideoType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return UNKNOW;
        }
    }
}
