package dev.landarex.sound

/** Stan panelu pływającego. */
data class EngineSwitchUi(
    val soundOn: Boolean = false,
    val popsOn: Boolean = false,
    val packId: String = "flat4",
)
