package com.jallato.landscape.streetposterphotoframes.bitmaputils;

import jp.co.cyberagent.android.gpuimage.j;
import jp.co.cyberagent.android.gpuimage.l;
import jp.co.cyberagent.android.gpuimage.m;
import jp.co.cyberagent.android.gpuimage.o;
import jp.co.cyberagent.android.gpuimage.q;
import jp.co.cyberagent.android.gpuimage.r;
import jp.co.cyberagent.android.gpuimage.s;

public class FilterIntensityAdjuster {

    private Adjuster adjuster;

    public FilterIntensityAdjuster(m filter) {

        if (filter instanceof s) {
            adjuster = new NegFourToFourAdjuster().setFilter(filter);
        }
        else if (filter instanceof r) {
            adjuster = new ZeroToTwoAdjuster().setFilter(filter);
        }
        else if (filter instanceof l) {
            adjuster = new PointSevenToTwoAdjuster().setFilter(filter);
        }
        else if (filter instanceof j) {
            adjuster = new NegPointSevenToTwoAdjuster().setFilter(filter);
        }
        else if (filter instanceof q) {
            adjuster = new ZeroToThreeAdjuster().setFilter(filter);
        }
        else if (filter instanceof jp.co.cyberagent.android.gpuimage.o) {
            adjuster = new ZeroToSixAdjuster().setFilter(filter);
        }
        else {
            adjuster = null;
        }
    }

    public void setIntensity(int intensity) {
        if (adjuster != null) {
            adjuster.applyIntensity(intensity);
        }
    }

    private abstract class Adjuster {
        private m filter;

        public Adjuster setFilter(m filter) {
            this.filter = filter;
            return this;
        }

        public m getFilter() {
            return filter;
        }

        /**
         * Applies the appropriate intensity scale to the filter for
         * this instance
         * @param intensity 0 to 100
         */
        public abstract void applyIntensity(int intensity);

        /** @package */
        float scaleValue(int intensity, float scale, float finish) {
            float fltIntensity = intensity;
            return fltIntensity * (finish - scale) / 100 + scale;
        }
    }

    private class ZeroToSixAdjuster extends Adjuster {
        @Override
        public void applyIntensity(int intensity) {
            ((o) getFilter()).x(
                    scaleValue(intensity, 0.0f, 6.0f)
            );
        }
    }

    private class ZeroToTwoAdjuster extends Adjuster {
        @Override
        public void applyIntensity(int intensity) {
            ((r) getFilter()).r(
                    scaleValue(intensity, 0.0f, 2.0f)
            );
        }
    }

    private class ZeroToThreeAdjuster extends Adjuster {
        @Override
        public void applyIntensity(int intensity) {
            ((q) getFilter()).q(
                    scaleValue(intensity, 0.0f, 3.0f)
            );
        }
    }

    private class PointSevenToTwoAdjuster extends Adjuster {
        @Override
        public void applyIntensity(int intensity) {
            ((l) getFilter()).q(
                    scaleValue(intensity, 0.7f, 2.0f)
            );
        }
    }

    private class NegPointSevenToTwoAdjuster extends Adjuster {
        @Override
        public void applyIntensity(int intensity) {
            ((j) getFilter()).q(
                    scaleValue(intensity, -0.7f, 2.0f)
            );
        }
    }

    private class NegFourToFourAdjuster extends Adjuster {
        @Override
        public void applyIntensity(int intensity) {
            ((s) getFilter()).q(
                    scaleValue(intensity, -4.0f, 4.0f)
            );
        }
    }
}
