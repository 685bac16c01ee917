// Stand-in for the liveness SDK's frame analyzer (a camera verification service that can't be had here): keeps the last frame.
package co.nilin;

import com.otaliastudios.cameraview.frame.Frame;

public class FrameAnalyzer {
    public Frame frame;

    public void process(Frame frame) {
        this.frame = frame;
    }
}
