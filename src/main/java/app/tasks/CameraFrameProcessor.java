/*
 * Adapts the camera view's FrameProcessor callback to a FrameAnalyzer, passing each frame
 * unchanged to the analyzer given at construction.
 */
package app.tasks;

import co.nilin.FrameAnalyzer;

import com.otaliastudios.cameraview.frame.Frame;
import com.otaliastudios.cameraview.frame.FrameProcessor;

public final class CameraFrameProcessor implements FrameProcessor {
    public final FrameAnalyzer analyzer;

    public CameraFrameProcessor(FrameAnalyzer analyzer) {
        this.analyzer = analyzer;
    }

    @Override
    public void process(Frame frame) {
        analyzer.process(frame);
    }
}
