package app.animation;

import android.animation.ValueAnimator;

import com.daimajia.easing.BaseEasingMethod;
import com.daimajia.easing.Skill;

public class EvaluatorBinder {
    public static ValueAnimator bindEvaluator(Skill easingMethod, float factor, ValueAnimator animator) {
        return bindEvaluatorWithSteps(easingMethod, factor, animator, null);
    }

    public static ValueAnimator bindEvaluatorWithSteps(Skill easingMethod, float factor, ValueAnimator animator, BaseEasingMethod.EasingListener ... steps) {
        final BaseEasingMethod method = easingMethod.getMethod(factor);
        // A null steps array, as bindEvaluator passes, skips addEasingListeners; calling with no
        // steps passes an empty array, which is not skipped.
        if (steps != null) {
            method.addEasingListeners(steps);
        }
        animator.setEvaluator(method);
        return animator;
    }
}
