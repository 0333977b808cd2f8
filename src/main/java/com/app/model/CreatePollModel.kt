/*
 * Holds a poll question and up to eight answer texts, each nullable and starting empty.
 */
package com.app.model

class CreatePollModel {
    var qquestion: String? = ""
    var qanswer1: String? = ""
    var qanswer2: String? = ""
    var qanswer3: String? = ""
    var qanswer4: String? = ""
    var qanswer5: String? = ""
    var qanswer6: String? = ""
    var qanswer7: String? = ""
    var qanswer8: String? = ""

}
