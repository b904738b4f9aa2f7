/*
 * Plays one round of rock-paper-scissors against player two's given move.
 * `getWinnerLoserCombination` draws a random move for player one and checks for a tie first, then
 * asks `isPlayerOneWInner`. It returns the winner's name, which is empty on a tie, together with a
 * result message.
 */
package me.hello.chatbot.listener.game

fun getWinnerLoserCombination(playerOne: String, playerTwo: String, playerTwoInput: String): Pair<String, String> {
    // Shuffling the three moves and taking the first gives each move an equal chance.
    val playerOneInput = arrayListOf("가위", "바위", "보").shuffled().take(1)[0]
    return when {
        playerOneInput == playerTwoInput -> {
            Pair("", "$playerOne : $playerOneInput! 비겼습니다. 다시!")
        }
        isPlayerOneWInner(playerOneInput, playerTwoInput) -> {
            Pair(playerOne, "$playerOne : $playerOneInput! ${playerTwo}님 졌습니다.")
        }
        else -> {
            Pair(playerTwo, "$playerOne : $playerOneInput! ${playerTwo}님 이겼습니다.")
        }
    }
}

/**
 * A tie or any move outside the three known strings gives false, so the caller must rule out a tie
 * before treating false as a win for player two.
 */
fun isPlayerOneWInner(playerOneInput: String, playerTwoInput: String): Boolean {
    return when {
        playerOneInput == "바위" && playerTwoInput == "가위" -> true
        playerOneInput == "보" && playerTwoInput == "바위" -> true
        playerOneInput == "가위" && playerTwoInput == "보" -> true
        else -> false
    }
}
