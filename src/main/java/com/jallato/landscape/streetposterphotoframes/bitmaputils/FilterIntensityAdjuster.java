/*
 * Turns a 0–100 intensity value into the parameter range of a GPUImage filter. The constructor
 * picks one Adjuster subclass by the filter's runtime type and binds it to that filter. Each later
 * setIntensity call maps the value linearly onto that subclass's range and sets it on the same
 * filter object. Filters of any other type get no adjuster, so setIntensity does nothing for them.
 */
package com.jallato.landscape.streetposterphotoframes.bitmaputils;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

public class FilterIntensityAdjuster {

    private Adjuster adjuster;

    public FilterIntensityAdjuster(GPUImageFilter filter) {

        if (filter instanceof GPUImageSharpenFilter) {
            adjuster = new NegFourToFourAdjuster().setFilter(filter);
        }
        else if (filter instanceof GPUImageSepiaToneFilter) {
            adjuster = new ZeroToTwoAdjuster().setFilter(filter);
        }
        else if (filter instanceof GPUImageContrastFilter) {
            adjuster = new PointSevenToTwoAdjuster().setFilter(filter);
        }
        else if (filter instanceof GPUImageBrightnessFilter) {
            adjuster = new NegPointSevenToTwoAdjuster().setFilter(filter);
        }
        else if (filter instanceof GPUImageSaturationFilter) {
            adjuster = new ZeroToThreeAdjuster().setFilter(filter);
        }
        else if (filter instanceof GPUImageGaussianBlurFilter) {
            adjuster = new ZeroToSixAdjuster().setFilter(filter);
        }
        else {
            // Any other filter type leaves adjuster null, and setIntensity checks for that instead
            // of throwing.
            adjuster = null;
        }
    }

    public void setIntensity(int intensity) {
        if (adjuster != null) {
            // The filter is changed in place, so whoever holds the filter passed to the
            // constructor sees the new parameter.
            adjuster.applyIntensity(intensity);
        }
    }

    /**
     * These are inner, non-static classes, so each instance is tied to its enclosing adjuster; the
     * filter is set once through the chaining setFilter.
     */
    private abstract class Adjuster {
        private GPUImageFilter filter;

        public Adjuster setFilter(GPUImageFilter filter) {
            this.filter = filter;
            return this;
        }

        public GPUImageFilter getFilter() {
            return filter;
        }

        /**
         * Applies the appropriate intensity scale to the filter for
         * this instance
         * @param intensity 0 to 100
         */
        public abstract void applyIntensity(int intensity);

        /** @package */
        float scaleValue(int intensity, float start, float finish) {
            float fltIntensity = intensity;
            // Linear map from 0–100 onto start–finish: 0 gives start and 100 gives finish. For
            // example, 50 on -0.7 to 2.0 gives 50 × 2.7 / 100 - 0.7 = 0.65. Values outside 0–100
            // are not clamped and extend past the range.
            return fltIntensity * (finish - start) / 100 + start;
        }
    }

    private class ZeroToSixAdjuster extends Adjuster {
        /**
         * The cast relies on the constructor pairing this class only with a Gaussian blur filter;
         * each subclass below relies on the same pairing for its own filter type.
         */
        @Override
        public void applyIntensity(int intensity) {
            ((GPUImageGaussianBlurFilter) getFilter()).setBlurSize(
                    scaleValue(intensity, 0.0f, 6.0f)
            );
        }
    }

    private class ZeroToTwoAdjuster extends Adjuster {
        @Override
        public void applyIntensity(int intensity) {
            ((GPUImageSepiaToneFilter) getFilter()).setIntensity(
                    scaleValue(intensity, 0.0f, 2.0f)
            );
        }
    }

    private class ZeroToThreeAdjuster extends Adjuster {
        @Override
        public void applyIntensity(int intensity) {
            ((GPUImageSaturationFilter) getFilter()).setSaturation(
                    scaleValue(intensity, 0.0f, 3.0f)
            );
        }
    }

    private class PointSevenToTwoAdjuster extends Adjuster {
        @Override
        public void applyIntensity(int intensity) {
            ((GPUImageContrastFilter) getFilter()).setContrast(
                    scaleValue(intensity, 0.7f, 2.0f)
            );
        }
    }

    private class NegPointSevenToTwoAdjuster extends Adjuster {
        @Override
        public void applyIntensity(int intensity) {
            ((GPUImageBrightnessFilter) getFilter()).setBrightness(
                    scaleValue(intensity, -0.7f, 2.0f)
            );
        }
    }

    private class NegFourToFourAdjuster extends Adjuster {
        /**
         * Intensity 50 maps to sharpness 0, and lower intensities give negative sharpness.
         */
        @Override
        public void applyIntensity(int intensity) {
            ((GPUImageSharpenFilter) getFilter()).setSharpness(
                    scaleValue(intensity, -4.0f, 4.0f)
            );
        }
    }
}
