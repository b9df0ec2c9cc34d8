package app.animation;

import android.animation.ValueAnimator;

import com.daimajia.easing.Skill;

public class EvaluatorBinder {
    public static ValueAnimator bindEvaluator(Skill easingMethod, float factor, ValueAnimator animator) {
        return bindEvaluatorWithSteps(easingMethod, factor, animator, null);
    }

    public static ValueAnimator bindEvaluatorWithSteps(Skill easingMethod, float factor, ValueAnimator animator, SkillEvaluator.EvaluatorStep ... steps) {
        final SkillEvaluator method = easingMethod.getMethod(factor);
        // A null steps array, as bindEvaluator passes, skips setSteps; calling with no steps
        // passes an empty array, which is not skipped.
        if (steps != null) {
            method.setSteps(steps);
        }
        animator.setEvaluator(method);
        return animator;
    }
}
