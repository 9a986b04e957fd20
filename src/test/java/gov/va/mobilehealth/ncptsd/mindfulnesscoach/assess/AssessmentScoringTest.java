package gov.va.mobilehealth.ncptsd.mindfulnesscoach.assess;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import model.QuizAnswer;

/**
 * The facets' sizes: the graph's axes run 4..20 for being observant and 5..25 for the other three
 * (AssessmentGraphFragment), so being observant sums 4 answers and each other facet 5.
 */
public class AssessmentScoringTest {

    @Test
    public void eachFacetSpansTheRangeOfItsGraphAxis() {
        ArrayList<QuizAnswer> top = new ArrayList<>(), bottom = new ArrayList<>();
        for (int q = 0; q < 19; q++) {
            top.add(new QuizAnswer(q, 5));
            bottom.add(new QuizAnswer(q, 1));
        }
        assertEquals(20, MindfulHelpers.calculateBeingObservant(top));
        assertEquals(4, MindfulHelpers.calculateBeingObservant(bottom));
        assertEquals(25, MindfulHelpers.calculateActingWithAwareness(top));
        assertEquals(25, MindfulHelpers.calculateNotJudgingInnerExperience(top));
        assertEquals(25, MindfulHelpers.calculateNotReactingInnerExperience(top));
        assertEquals(5, MindfulHelpers.calculateNotReactingInnerExperience(bottom));
    }
}
