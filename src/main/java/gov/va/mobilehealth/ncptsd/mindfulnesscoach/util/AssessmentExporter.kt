/*
 * Turns a list of quiz answers into a JSON array for export, with one object per answer. Each
 * object holds the question text, a wording of the score, and the raw score. Question text comes
 * from MindfulHelpers and is passed through parseContentForTracking, while scores map to string
 * resources.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.util

import android.content.Context
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R
import model.QuizAnswer
import org.json.JSONArray
import org.json.JSONObject
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers

class AssessmentExporter {
    companion object {
        fun createJAssessment(context: Context, q_points: ArrayList<QuizAnswer>): JSONArray {
            val jData = JSONArray()
            for (qIdx in 0 until q_points.size) {
                val quiz = q_points[qIdx]
                val jObject = JSONObject()
                val q_text = getQuestion(context, quiz.question)
                val answer = getAnswerFromPoints(context, quiz.points)
                jObject.put("question", q_text)
                // Keys carry the answer's list position, so the third answer writes "response_q2"
                // and "value_q2", while "question" has the same key in every object.
                jObject.put("response_q$qIdx", answer)
                jObject.put("value_q$qIdx", quiz.points)
                jData.put(jObject)
            }
            return jData
        }

        fun getAnswerFromPoints(context: Context, points: Int): String {
            // Only 1 to 5 have their own wording; 0, negatives or values above 5 fall back to the
            // never string, though value_q still keeps the raw number.
            return when (points) {
                1 -> context.getString(R.string.never)
                2 -> context.getString(R.string.not_often_true)
                3 -> context.getString(R.string.sometimes_true)
                4 -> context.getString(R.string.often_true)
                5 -> context.getString(R.string.very_often)
                else -> context.getString(R.string.never)
            }
        }

        fun getQuestion(context: Context, i_question: Int): String {
            val question = MindfulHelpers.getCurQuestion(context, i_question)
            return ContentLayoutBuilder.parseContentForTracking(question)
        }
    }
}
