package base

import androidx.appcompat.app.AppCompatActivity

/** The base of the app's plain screens, such as the forecast info screens. */
open class BaseActivity : AppCompatActivity()
