/*
 * A settings panel for the auto-reply features. It inflates its layout, loads each on/off flag and
 * the default command from SharedHelper, and writes every change straight back. A master switch
 * forces all eight feature switches and their stored flags to its own state, while each feature
 * switch saves only its own flag. A text field with a save button replaces the stored default
 * command and refreshes the guide line above it.
 */
package me.hello.chatbot.chatroom.reply

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.github.angads25.toggle.widget.LabeledSwitch
import me.hello.chatbot.R
import me.hello.chatbot.util.SharedHelper

/**
 * Construction does all the work: init inflates and wires everything, so there is no separate
 * setup call.
 */
class DefaultReplyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        // Passing this as root attaches the inflated layout to the FrameLayout, which the
        // findViewById calls in setUpView rely on.
        LayoutInflater.from(context).inflate(R.layout.view_auto_reply_game_dialog, this)
        setUpView()
    }

    private fun setUpView() {
        // Stored flags are read and applied to the switches before any listener is attached, so
        // loading the panel writes nothing back.
        val defaultSwitchOn = SharedHelper.getDefaultSwitch()
        val weatherSwitchOn = SharedHelper.getWeatherSwitch()
        val realestateSwitchOn= SharedHelper.getRealestateSwitch()
        val rockPaperScissorOn = SharedHelper.getRockPaperScissor()
        val nameGungHabOn = SharedHelper.getNameGungHab()
        val phoneGungHabOn = SharedHelper.getPhoneGungHab()
        val chatGptOn = SharedHelper.getChatGpt()
        val foodSwitchOn = SharedHelper.getFoodSwitch()
        val cryptoSwitchOn = SharedHelper.getCryptoSwitch()

        val defualtCommandOnOffSwitch = findViewById<LabeledSwitch>(R.id.defualtCommandOnOffSwitch)
        val weatherOnOffSwitch = findViewById<LabeledSwitch>(R.id.weatherOnOffSwitch)
        val realEstateOnOffSwitch = findViewById<LabeledSwitch>(R.id.realEstateOnOffSwitch)
        val rockpaperScisserOnOffSwitch = findViewById<LabeledSwitch>(R.id.rockpaperScisserOnOffSwitch)
        val namegunghabOnOffSwitch = findViewById<LabeledSwitch>(R.id.namegunghabOnOffSwitch)
        val phonegunghabOnOffSwitch = findViewById<LabeledSwitch>(R.id.phonegunghabOnOffSwitch)
        val chatGPTOnOffSwitch = findViewById<LabeledSwitch>(R.id.chatGPTOnOffSwitch)
        val foodOnOffSwitch = findViewById<LabeledSwitch>(R.id.foodOnOffSwitch)
        val cryptoOnOffSwitch = findViewById<LabeledSwitch>(R.id.cryptoOnOffSwitch)

        val titleGuideView = findViewById<TextView>(R.id.titleGuideView)
        val defaultCommandEditText = findViewById<EditText>(R.id.defaultCommandEditText)
        val saveDefaultCommandEditText = findViewById<Button>(R.id.saveDefaultCommandEditText)

        // Pieces of the guide line, which reads as prefix, quoted command, suffix.
        val default_replyview_you = context.getString(R.string.default_replyview_you)
        val default_replyview_request = context.getString(R.string.default_replyview_request)
        saveDefaultCommandEditText.setOnClickListener {
            val defaultCommand = defaultCommandEditText.text.toString()
            // An empty field stores a fixed fallback command instead of a blank one.
            if(defaultCommand.isEmpty()){
                SharedHelper.setDefaultCommand("만능톡 심심해")
            }else{
                SharedHelper.setDefaultCommand(defaultCommand)
            }
            // The toast and guide line are built from the typed text, not from the value just
            // stored.
            Toast.makeText(it.context, defaultCommand + context.getString(
                R.string.default_replyview_change_toast), Toast.LENGTH_SHORT).show()
            titleGuideView.text = "$default_replyview_you \"$defaultCommand\" $default_replyview_request"
        }

        // The initial guide line uses the stored command. For example, a stored command hi gives
        // the prefix text, then "hi" in quotes, then the request text.
        titleGuideView.text = "${default_replyview_you} \"${SharedHelper.getDefaultCommand()}\" $default_replyview_request"

        defualtCommandOnOffSwitch.isOn = defaultSwitchOn
        weatherOnOffSwitch.isOn = weatherSwitchOn
        realEstateOnOffSwitch.isOn = realestateSwitchOn
        rockpaperScisserOnOffSwitch.isOn = rockPaperScissorOn
        namegunghabOnOffSwitch.isOn = nameGungHabOn
        phonegunghabOnOffSwitch.isOn = phoneGungHabOn
        chatGPTOnOffSwitch.isOn = chatGptOn
        foodOnOffSwitch.isOn = foodSwitchOn
        cryptoOnOffSwitch.isOn = cryptoSwitchOn

        // The master switch saves its own state and then pushes that state to every feature switch
        // and stored flag. Turning it off clears all eight features, and turning it on enables all
        // eight, dropping earlier per-feature choices.
        defualtCommandOnOffSwitch.setOnToggledListener { _, isOn ->
            SharedHelper.saveDefaultSwitch(isOn)
            if (!isOn) {
                // Switches and stored flags are set separately here, so persisting does not depend
                // on the per-feature listeners.
                weatherOnOffSwitch.isOn = false
                realEstateOnOffSwitch.isOn = false
                rockpaperScisserOnOffSwitch.isOn = false
                namegunghabOnOffSwitch.isOn = false
                phonegunghabOnOffSwitch.isOn = false
                chatGPTOnOffSwitch.isOn = false
                foodOnOffSwitch.isOn = false
                cryptoOnOffSwitch.isOn = false
                SharedHelper.savePhoneGungHab(false)
                SharedHelper.saveNameGungHab(false)
                SharedHelper.saveRockPaperScissorSwitch(false)
                SharedHelper.saveRealestateSwitch(false)
                SharedHelper.saveWeatherSwitch(false)
                SharedHelper.saveFoodSwitch(false)
                SharedHelper.saveCryptoSwitch(false)
                SharedHelper.saveChatGpt(false)
            }else{
                weatherOnOffSwitch.isOn = true
                realEstateOnOffSwitch.isOn = true
                rockpaperScisserOnOffSwitch.isOn = true
                namegunghabOnOffSwitch.isOn = true
                phonegunghabOnOffSwitch.isOn = true
                chatGPTOnOffSwitch.isOn = true
                foodOnOffSwitch.isOn = true
                cryptoOnOffSwitch.isOn = true
                SharedHelper.savePhoneGungHab(true)
                SharedHelper.saveNameGungHab(true)
                SharedHelper.saveRockPaperScissorSwitch(true)
                SharedHelper.saveRealestateSwitch(true)
                SharedHelper.saveWeatherSwitch(true)
                SharedHelper.saveFoodSwitch(true)
                SharedHelper.saveCryptoSwitch(true)
                SharedHelper.saveChatGpt(true)
            }
        }

        // Per-feature listeners are attached last, after the initial states are set.
        setUpSwitchListener(weatherOnOffSwitch, realEstateOnOffSwitch,rockpaperScisserOnOffSwitch,namegunghabOnOffSwitch,phonegunghabOnOffSwitch, foodOnOffSwitch, cryptoOnOffSwitch, chatGPTOnOffSwitch)
    }

    /**
     * Each listener saves just its own flag. Toggling a feature never changes the master switch or
     * its stored flag, so the master can stay on while every feature is off.
     */
    private fun setUpSwitchListener(weatherOnOffSwitch: LabeledSwitch, realEstateOnOffSwitch: LabeledSwitch,
                                    rockpaperScisserOnOffSwitch: LabeledSwitch, namegunghabOnOffSwitch: LabeledSwitch,
                                    phonegunghabOnOffSwitch: LabeledSwitch, foodOnOffSwitch: LabeledSwitch, cryptoOnOffSwitch: LabeledSwitch, chatGPTOnOffSwitch: LabeledSwitch) {

        foodOnOffSwitch.setOnToggledListener { _, isOn ->
            SharedHelper.saveFoodSwitch(isOn)
        }
        cryptoOnOffSwitch.setOnToggledListener { _, isOn ->
            SharedHelper.saveCryptoSwitch(isOn)
        }
        chatGPTOnOffSwitch.setOnToggledListener { _, isOn ->
            SharedHelper.saveChatGpt(isOn)
        }
        weatherOnOffSwitch.setOnToggledListener { _, isOn ->
            SharedHelper.saveWeatherSwitch(isOn)
        }

        realEstateOnOffSwitch.setOnToggledListener { _, isOn ->
            SharedHelper.saveRealestateSwitch(isOn)
        }

        rockpaperScisserOnOffSwitch.setOnToggledListener { _, isOn ->
            SharedHelper.saveRockPaperScissorSwitch(isOn)
        }

        namegunghabOnOffSwitch.setOnToggledListener { _, isOn ->
            SharedHelper.saveNameGungHab(isOn)
        }

        phonegunghabOnOffSwitch.setOnToggledListener { _, isOn ->
            SharedHelper.savePhoneGungHab(isOn)
        }
    }
}
