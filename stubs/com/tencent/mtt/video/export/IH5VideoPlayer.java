// Stand-in for the outside video engine's export API: a player the engine attaches to a page's video.
package com.tencent.mtt.video.export;

public interface IH5VideoPlayer {
}
