// Runs after each page load: mark the document as the app's.
document.documentElement.classList.add('is-native-app');
