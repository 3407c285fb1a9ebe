// Sample extension script of the stand-in repository
console.log("sample extension loaded");
window.sampleExtensionLoaded = true;
