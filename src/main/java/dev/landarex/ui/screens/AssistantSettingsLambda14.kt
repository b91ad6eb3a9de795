package dev.landarex.ui.screens
