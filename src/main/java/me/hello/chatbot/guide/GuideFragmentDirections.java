/*
 * Supplies the action from the guide fragment to the command fragment as argument-free
 * NavDirections for a NavController.
 */
package me.hello.chatbot.guide;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import me.hello.chatbot.R;

public class GuideFragmentDirections {
  private GuideFragmentDirections() {
  }

  public static NavDirections actionGuideFragmentToCommandFragment() {
    return new ActionOnlyNavDirections(R.id.action_guideFragment_to_commandFragment);
  }
}
