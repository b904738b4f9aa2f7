package me.hello.chatbot.analyzedetail.guide

import androidx.fragment.app.Fragment
import me.hello.chatbot.R

/** Page of the export guide. */
class OnAnalyzeDetailBoardingThirdFragment : Fragment(R.layout.fragment_analyze_detail_guide_third)
